/*
 * Builds the XML request for GetQuestions, placing the requested count and pool name under Paras
 * alongside the session and client IDs.
 */
package evratix.android.module.wordchallenge.data;

public class QuestionsRequest {
	
	private String sessionId = null;
	private String clientId = null;
	private String count = null;
	private String questionPool = null;
	
	public QuestionsRequest(String sessionId, String clientId, String count, String questionPool){
		this.sessionId = sessionId;
		this.clientId = clientId;
		this.count = count;
		this.questionPool = questionPool;
	}
	
	public String toXml(){
		String request;
		// count is already a string and, like the other values, is inserted verbatim, so none of
		// them may contain XML markup characters.
		request = "<Message><SessionID>"+this.sessionId+"</SessionID><ClientID>"+this.clientId+"</ClientID><FuncName>GetQuestions</FuncName><Paras><Num>"+this.count+"</Num><QuestionPool>"+this.questionPool+"</QuestionPool></Paras></Message>     ";
		return request;
	}
}
