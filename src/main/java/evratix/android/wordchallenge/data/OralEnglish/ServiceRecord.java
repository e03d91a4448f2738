/*
 * Holds a service reply: status, error message, an optional SentenceEO outcome and run time,
 * defaulting to zero, empty or null.
 */
package evratix.android.wordchallenge.data.OralEnglish;

public class ServiceRecord {
        public int Status = 0;

        public String ErrorMessage = "";

        public SentenceEO EvaluationOutcome = null;

        public long ServiceRunTime = 0;
    }
