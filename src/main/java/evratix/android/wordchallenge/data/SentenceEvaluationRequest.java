/*
 * Builds the GetSentenceEvaluation request XML, sending SentenceId as Guid and WavBase64 under its
 * own tag.
 */
package evratix.android.wordchallenge.data;

public class SentenceEvaluationRequest {

	private String SessionId = null;
	private String ClientId = null;
	private String SentenceId = null;
	private String WavBase64 = "";

	/**
	 * The arguments come in the order WavBase64 then SentenceId, which is not the order of the
	 * fields.
	 */
	public SentenceEvaluationRequest(String SessionId, String ClientId,
			String WavBase64, String SentenceId) {
		this.SessionId = SessionId;
		this.ClientId = ClientId;
		this.WavBase64 = WavBase64;
		this.SentenceId = SentenceId;
	}

	public String getRequestXml() {
		String xml = "<Message><SessionID>" + SessionId
				+ "</SessionID><ClientID>" + ClientId
				+ "</ClientID><FuncName>"
				+ "GetSentenceEvaluation"
				+ "</FuncName><Paras><Guid>" + SentenceId + "</Guid><WavBase64>"
				+ WavBase64 + "</WavBase64></Paras></Message>     ";

		return xml;
	}
}
