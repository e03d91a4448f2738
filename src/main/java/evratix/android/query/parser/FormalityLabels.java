package evratix.android.query.parser;

/**
 * FML is "formal"
 * INFML is "informal"
 *
 */
public class FormalityLabels {
	/**
	 * The match ignores case. Any other label is returned unchanged. The label must not be null.
	 */
	public static String expandFormalityLabel(String label){
		if(label.equalsIgnoreCase("fml")){
			label="formal";
		}else if(label.equalsIgnoreCase("infml")){
			label="informal";
		}
		return label;
	}
}
