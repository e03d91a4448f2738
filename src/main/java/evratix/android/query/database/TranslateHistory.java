/*
 * Reuses the query history storage under its own file name. load returns one shared instance,
 * created on first call and kept separate from QueryHistory.getInstance.
 */
package evratix.android.query.database;

public class TranslateHistory extends QueryHistory {
    private static TranslateHistory translateInstance = null;

    public static TranslateHistory load(){
        if(translateInstance == null){
            translateInstance = new TranslateHistory();
        }
        return translateInstance;
    }

    public TranslateHistory() {
        super("TranslateHistory.dat");
    }
}
