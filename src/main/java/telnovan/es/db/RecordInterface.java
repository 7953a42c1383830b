package telnovan.es.db;

// ==============================================================================
/**
* The RecordInterface objects are used to store records in a Database.
* It acts as the container for storing user defined attributes. To add
* your own user defined attributes, just add additional member variables
* to the implementing class.
* The implementing classes need not be thread safe, as access to the database
* is already protected by designated RuntimeDatabase objects.
*/
public interface RecordInterface
{
	/**
	* return primary key for this record
	* @return primary key for this record, or null if none
	*/
	public String getPrimaryKey();

	/**
	* return a record which is a deep copy of the original
	* @return a deep copy of this record
	*/
	public RecordInterface dup();

	/**
	* generate string representation of this record
	* @return string representation of this record
	*/
	public String toString();

} // RecordInterface
