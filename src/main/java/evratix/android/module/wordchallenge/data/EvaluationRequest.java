/*
 * Builds the XML body for one GetSentenceEvaluation call from the session, client, recording and
 * guid values that evaluateSentence passes in.
 */
package evratix.android.module.wordchallenge.data;

public class EvaluationRequest {
	private String sessionId = null;
	private String clientId = null;
	private String guid = null;
	private String wavBase64 = "";

	public EvaluationRequest(String sessionId, String clientId,
			String wavBase64, String guid) {
		this.sessionId = sessionId;
		this.clientId = clientId;
		this.wavBase64 = wavBase64;
		this.guid = guid;
	}

	/**
	 * Transform EvaluationRequest object to an XML representation.
	 * 
	 * @return the request XML
	 */
	public String toXml() {
		// Values are inserted verbatim, so the Base64 audio lands unchanged inside WavBase64 and a
		// null field is written as the text null by string concatenation.
		StringBuilder xmlBuilder = new StringBuilder(
				"<Message><SessionID>" + sessionId + "</SessionID>");
		xmlBuilder.append("<ClientID>" + clientId + "</ClientID>");
		xmlBuilder.append("<FuncName>GetSentenceEvaluation</FuncName>");
		xmlBuilder.append("<Paras>");
		xmlBuilder.append("<Guid>" + guid + "</Guid>"); // Guid
		xmlBuilder.append("<WavBase64>" + wavBase64 + "</WavBase64>"); // wavBase64
		xmlBuilder.append("</Paras>");
		xmlBuilder.append("</Message>     ");

		return xmlBuilder.toString();
	}
}
