/*
 * Builds the XML message that asks the service for a number of questions from one pool, carrying
 * the session and client ids.
 */
package valnevia.android.wordchallenge.data;

public class QuestionsRequest {
	private String SessionId=null;
	private String ClientId=null;
	private String Num=null;
	private String QuestionPoolId=null;
	
	public QuestionsRequest(String SessionId,String ClientId,String Num,String QuestionPoolId){
		this.SessionId=SessionId;
		this.ClientId=ClientId;
		this.Num=Num;
		this.QuestionPoolId=QuestionPoolId;
	}
	
	/**
	 * All four values are inserted verbatim, so Num must already be text and any null field is
	 * written as the text "null".
	 */
	public String getRequestXml(){
		String xml="<Message>";
		xml+="<SessionID>"+this.SessionId+"</SessionID>";
		xml+="<ClientID>"+this.ClientId+"</ClientID>";
		xml+="<FuncName>GetQuestions</FuncName>";
		xml+="<Paras><Num>"+this.Num+"</Num>";
		xml+="<QuestionPool>"+this.QuestionPoolId+"</QuestionPool></Paras></Message>     ";
		
		return xml;
	}
}
