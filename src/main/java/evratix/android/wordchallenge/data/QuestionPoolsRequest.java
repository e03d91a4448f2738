/*
 * Builds the XML message that requests the question pool list, inserting the session and client
 * ids as given and appending five spaces after the closing tag.
 */
package evratix.android.wordchallenge.data;

/**
 * 题库请求数据结构
 * 
 */
public class QuestionPoolsRequest {
	String SessionId;

	String ClientId;

	String FuncName = "GetQuestionPools";

	String Paras = "";

	public QuestionPoolsRequest(String sessionId, String clientId) {
		SessionId = sessionId;
		ClientId = clientId;
	}

	public void setSessionId(String sessionId) {
		SessionId = sessionId;
	}

	public void setClientId(String clientId) {
		ClientId = clientId;
	}

	public String getQuestionPoolsRequestXml() {
		// String concatenation turns a null id into the text null.
		String xml = "<Message>"
				+ "<SessionID>" + SessionId
				+ "</SessionID>"
				+ "<ClientID>" + ClientId
				+ "</ClientID>"
				+ "<FuncName>QuestionPoolList</FuncName>"
				+ "<ErrorMessage>"+"</ErrorMessage>"
				+ "<Paras>"+"</Paras>"
				+ "</Message>";
		xml = xml + "     ";
		return xml;
	}
}
