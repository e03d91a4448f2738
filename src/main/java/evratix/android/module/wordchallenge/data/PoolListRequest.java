/*
 * Builds the XML request for the question-pool list from a session ID and a client ID; the setters
 * let one request object be reused after those IDs change.
 */
package evratix.android.module.wordchallenge.data;

public class PoolListRequest {
	
	String sessionId;
	String clientId;
	String funcName = "GetQuestionPools";
	String errorMessage = "";
	
	public PoolListRequest(String sessionId, String clientId){
		this.sessionId = sessionId;
		this.clientId = clientId;
	}
	
	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}
	
	public void setClientId(String clientId) {
		this.clientId = clientId;
	}
	
	public String toXml(){
		String request;
		// The IDs are concatenated verbatim, so they must not contain XML markup characters.
		request = "<Message><SessionID>"+this.sessionId+"</SessionID><ClientID>"+this.clientId+"</ClientID><FuncName>QuestionPoolList</FuncName><ErrorMessage></ErrorMessage><Paras></Paras></Message>     ";
		return request;
	}
}
