/*
 * Passes the last ParsedResult and its type from the history list to the activity it opens, since
 * neither travels in the Intent. Both fields are static, so they keep their last values until set
 * again and are null before the first set.
 */
package zenmevia.life.qrscanner;

import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ParsedResultType;

class ResultSingleton {
    private static final ResultSingleton ourInstance = new ResultSingleton();
    private static ParsedResult parsedResult;
    private static ParsedResultType type;

    static ResultSingleton getInstance() {
        return ourInstance;
    }

    private ResultSingleton() {
    }

    public void setParsedResult(ParsedResult parsedResult) {
        ResultSingleton.parsedResult = parsedResult;
    }

    public ParsedResult getParsedResult() {
        return parsedResult;
    }

    public void setParsedResultType(ParsedResultType type) {
        ResultSingleton.type = type;
    }

    public ParsedResultType getType() {
        return type;
    }
}
