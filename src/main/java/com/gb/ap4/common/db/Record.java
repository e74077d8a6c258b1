/*
 * Base for typed records that serialize themselves into byte arrays and write through the engine
 * wrappers. Subclasses supply the byte size, the type id, serialization at an offset into a
 * buffer, and rebind. The toBytes overloads, insert and update are built on these. insert creates
 * a new record of this type from freshly built bytes. update first checks that the record under
 * the cursor has the same type, and only then overwrites it.
 */
package com.gb.ap4.common.db;

public abstract class Record {

    /**
     * Returns the number of bytes needed to hold the contents of this record.
     */
    public abstract int getSize();

    /**
     * Returns the internal typeId number of this record
     */
	public abstract int getTypeId();

    public abstract byte[] toBytes(byte[] dest, int offset) throws DatabaseRecordException;

	public abstract Record rebind(byte[] bytes) throws DatabaseRecordException;

    // ================================================================================================================
    // PUBLIC INTERFACE
    // ================================================================================================================

    public byte[] toBytes() throws DatabaseRecordException {
        // Allocates exactly getSize bytes and writes from offset 0, so the subclass must fill the
        // buffer to that size.
        return this.toBytes(new byte[this.getSize()], 0);
    }

    public byte[] toBytes(byte[] dest) throws DatabaseRecordException {
        return this.toBytes(dest, 0);
    }

	public void insert(Database db) throws DatabaseEngineException, DatabaseRecordException {
        // The Database and DatabaseV2 overloads have identical bodies; each calls the methods of
        // the same name on the wrapper it receives.
        db.dbRecFillNew(this.getTypeId(), this.toBytes());
	}

	public void insert(DatabaseV2 db) throws DatabaseEngineException, DatabaseRecordException {
        db.dbRecFillNew(this.getTypeId(), this.toBytes());
	}

    public void update(Database db) throws DatabaseEngineException, DatabaseRecordException {
        // Stops bytes laid out for one type from being written over a record of another type.
        // dbRecType throws first if the engine reports an error.
        if (db.dbRecType() != this.getTypeId())
            throw new DatabaseRecordException("Record type mismatch for the record at the current cursor");
        db.dbRecWrite(this.toBytes());
    }

    public void update(DatabaseV2 db) throws DatabaseEngineException, DatabaseRecordException {
        if (db.dbRecType() != this.getTypeId())
            throw new DatabaseRecordException("Record type mismatch for the record at the current cursor");
        db.dbRecWrite(this.toBytes());
    }

}
