package evratix.android.result2;

/**
 * Mutable holder; nothing ties value, code and error together, so callers decide which fields mean
 * success.
 */
public class TaskResult<T> {

    private T value;
    private Object data;

    // Error code to represent the type of error (if any)
    private int code;

    // Exception for additional error details
    private Exception error;

    /**
     * Leaves value, data and error null and code 0.
     */
    public TaskResult() {
    }

    // Getter for the result value
    public T getValue() {
        return this.value;
    }

    // Getter for the additional data payload
    public Object getData() {
        return this.data;
    }

    // Setter for the data payload
    public void setData(Object data) {
        this.data = data;
    }

    // Setter for the result value
    public void setValue(T value) {
        this.value = value;
    }

    // Getter for the error code
    public int getCode() {
        return code;
    }

    // Setter for the error code
    public void setCode(int code) {
        this.code = code;
    }

    // Getter for the exception
    public Exception getError() {
        return error;
    }

    // Setter for the exception
    public void setError(Exception error) {
        this.error = error;
    }

    // Constructor that accepts the result value
    public TaskResult(T result) {
        this.value = result;
    }
}
