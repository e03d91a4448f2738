/*
 * Builds the XML message that asks the service for the question pool list, carrying the session
 * and client ids.
 */
package valnevia.android.wordchallenge.data;

public class QuestionPoolsRequest {
	String SessionId;
	String ClientId;
	String FuncName="GetQuestionPools";
	String Paras = "";
	
	public QuestionPoolsRequest(String SessionId,String ClientId){
		this.SessionId=SessionId;
		this.ClientId=ClientId;
	}
	
	public void setSessionId(String id){
		this.SessionId=id;
	}
	
	public void setClientId(String id){
		this.ClientId=id;
	}
	
	/**
	 * Ids are inserted without escaping, so a null id is written as the text "null", and the
	 * trailing spaces are part of the returned string.
	 */
	public String getQuestionPoolsRequestXml(){
		String xml="<Message>";
		xml+="<SessionID>"+this.SessionId+"</SessionID>";
		xml+="<ClientID>"+this.ClientId+"</ClientID>";
		xml+="<FuncName>QuestionPoolList</FuncName>";
		xml+="<ErrorMessage></ErrorMessage>";
		xml+="<Paras></Paras></Message>     ";
		
		return xml;
		
	}
}
