/*
 * Holds the session, client, count and question pool id for a GetQuestions call and writes them
 * into the request XML message, with Num and QuestionPoolId placed under Paras.
 */
package evratix.android.wordchallenge.data;

public class QuestionsRequest {

	private String SessionId = null;
	private String ClientId = null;
	private String Num = null;
	private String QuestionPoolId = null;

	public QuestionsRequest(String SessionId, String ClientId, String Num,
			String QuestionPoolId) {
		this.SessionId = SessionId;
		this.ClientId = ClientId;
		this.Num = Num;
		this.QuestionPoolId = QuestionPoolId;
	}

	public String getRequestXml() {
		String xml = "<Message><SessionID>" + SessionId
				+ "</SessionID><ClientID>" + ClientId
				+ "</ClientID><FuncName>"
				+ "GetQuestions"
				+ "</FuncName><Paras><Num>" + Num + "</Num><QuestionPool>"
				+ QuestionPoolId + "</QuestionPool></Paras></Message>     ";

		return xml;
	}
}
