package evratix.android.query.schema;

public class Tag extends Relation {

    private String inflection;
    private String type;

    public String getInflection() {
        return inflection;
    }

    public void setInflection(String inflection) {
        this.inflection = inflection;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
