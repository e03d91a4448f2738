/*
 * Holds one row of language-choice history: a language name, whether it was chosen as source or
 * target, a pinned flag, a kind and a timestamp string. TranslateHistoryManager stores and queries
 * these rows, setting kind to the method (METHOD_FIRST or METHOD_SECOND) and timeStamp to epoch
 * milliseconds as text when it writes them. The constants are non-final statics, and every field
 * uses a boxed type.
 */
package evratix.android.dictionary.history;

public class LanguageHistory
{
	public static int TYPE_SOURCE = 1;
	public static int TYPE_TARGET = 2;

    public static int METHOD_FIRST = 1;
    public static int METHOD_SECOND = 2;
    /**
     * TranslateHistoryManager.updateHistory treats an item whose kind is still this value as not
     * yet stored and looks for a matching row by name, method and type.
     */
    public static int KIND_UNSET = -1;

    private String name = "";
	private Long id;
	private Integer type = TYPE_SOURCE;
	private Boolean pinned = false;
    private Integer kind = KIND_UNSET;
    /**
     * Kept as text; TranslateHistoryManager writes String.valueOf of a millisecond time and sorts
     * rows by this field.
     */
    private String timeStamp = "";

	public LanguageHistory()
	{
	}

	public LanguageHistory(Long id, String name, Integer type, Boolean pinned, Integer kind,
					String timeStamp)
	{
		this.id = id;
		this.name = name;
		this.type = type;
		this.pinned = pinned;
		this.kind = kind;
		this.timeStamp = timeStamp;
	}

	public Long getId()
	{
		return this.id;
	}

	public void setId(Long id)
	{
		this.id = id;
	}

	public String getName()
	{
		return this.name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public Integer getType()
	{
		return this.type;
	}

	public void setType(Integer type)
	{
		this.type = type;
	}

	public Boolean getPinned()
	{
		return this.pinned;
	}

	public void setPinned(Boolean pinned)
	{
		this.pinned = pinned;
	}

    public Integer getKind()
    {
        return kind;
    }

    public void setKind(Integer kind)
    {
        this.kind = kind;
    }

    public  String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }
}
