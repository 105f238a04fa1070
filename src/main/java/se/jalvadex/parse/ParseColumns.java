/*
 * Collects the key strings that name stored fields, covering record metadata, profile attributes,
 * ids and messaging fields. Because they are declared in an interface, all of them are public
 * static final constants.
 */
package se.jalvadex.parse;

public interface ParseColumns
{
	/**
	 * The string values are the stored key names, so renaming a constant is harmless but changing
	 * its value breaks reads of existing records.
	 */
	public String	ObjectId	= "objectId";
	public String	UpdatedAt	= "updatedAt";
	public String	Extension	= "extension";
	public String FName="fname";
	public String LName="lname";
	public String Language="lang";
	public String	Age	= "age";
	public String	Manglik	= "manglik";
	public String	Diet	= "diet";
	public String	Weight	= "weight";
	public String	Complexion	= "complexion";
	public String	BodyType	= "btype";
	public String	Cast	= "cast";
	public String	City	= "city";
	public String	EduId	= "eduid";
	public String	Profession	= "prof";
	public String	Name	= "name";
	public String	CId		= "cid";
	public String	BId		= "bid";
	public String	SalId		= "salid";
	public String	MinPrice		= "minprice";
	public String CategoryId="catid";
	public String UserId="uid";
	public String MessagesBy="msgsBy";
	public String UserName="username";
	public String From="from";
	public String To="to";
	public String Msg="msg";
	public String User="user";
}
