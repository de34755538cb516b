/*
 * Presents one string as a one-row, one-column Cursor, for code that takes a Cursor. The
 * constructor stores the string and marks the column as string-typed; every column index or name
 * resolves to column 0, named item, and getString returns the stored value. Position queries
 * describe a cursor that sits on its single row, and observer, extras and lifecycle calls do
 * nothing.
 */
package com.brirebex.utils;

import android.content.ContentResolver;
import android.database.CharArrayBuffer;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.Bundle;

/**
 * A fixed cursor holding a single row with a single "item" column.
 */

public final class SingleItemCursor implements Cursor
{
	/**
	 * Returned by getInt and, widened, by getLong; the constructor leaves it at 0.
	 */
	int intValue;
	String stringValue;
	/**
	 * Field-type code that getType returns for every column index.
	 */
	int valueType;

	public SingleItemCursor(String value)
	{
		stringValue = value;
		valueType = Cursor.FIELD_TYPE_STRING;
	}

	@Override
	public void close() {

	}

	@Override
	public void copyStringToBuffer(int columnIndex, CharArrayBuffer buffer) {

	}

	@Override
	public void deactivate() {

	}

	@Override
	public byte[] getBlob(int columnIndex) {
		return new byte[0];
	}

	@Override
	public int getColumnCount() {
		return 1;
	}

	@Override
	public int getColumnIndex(String columnName) {
		// Any name, not only item, maps to column 0, so a lookup here never yields -1.
		return 0;
	}

	@Override
	public int getColumnIndexOrThrow(String columnName)
			throws IllegalArgumentException {
		return 0;
	}

	@Override
	public String getColumnName(int columnIndex) {
		return "item";
	}

	@Override
	public String[] getColumnNames() {
		return new String[]{"item"};
	}

	@Override
	public int getCount() {
		return 1;
	}

	@Override
	public double getDouble(int columnIndex) {
		return 0;
	}

	@Override
	public Bundle getExtras() {
		return null;
	}

	@Override
	public float getFloat(int columnIndex) {
		return 0;
	}

	@Override
	public int getInt(int columnIndex) {
		return intValue;
	}

	@Override
	public long getLong(int columnIndex) {
		return intValue;
	}

	@Override
	public Uri getNotificationUri() {
		return null;
	}

	@Override
	public int getPosition() {
		return 0;
	}

	@Override
	public short getShort(int columnIndex) {
		return 0;
	}

	@Override
	public String getString(int columnIndex) {
		return stringValue;
	}

	@Override
	public int getType(int columnIndex) {
		return valueType;
	}

	@Override
	public boolean getWantsAllOnMoveCalls() {
		return true;
	}

	@Override
	public boolean isAfterLast() {
		return false;
	}

	@Override
	public boolean isBeforeFirst() {
		return false;
	}

	@Override
	public boolean isClosed() {
		// close holds nothing to release, so this stays false even after close is called.
		return false;
	}

	@Override
	public boolean isFirst() {
		return true;
	}

	@Override
	public boolean isLast() {
		return true;
	}

	@Override
	public boolean isNull(int columnIndex) {
		return false;
	}

	@Override
	public boolean move(int offset) {
		return true;
	}

	@Override
	public boolean moveToFirst() {
		return true;
	}

	@Override
	public boolean moveToLast() {
		return true;
	}

	/**
	 * Returns false while moveToFirst returns true, so a loop driven only by moveToNext sees no
	 * row; read the value after moveToFirst, or without moving, since getPosition is already 0.
	 */
	@Override
	public boolean moveToNext() {
		return false;
	}

	@Override
	public boolean moveToPosition(int position) {
		return true;
	}

	@Override
	public boolean moveToPrevious() {
		return false;
	}

	@Override
	public void registerContentObserver(ContentObserver observer) {

	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {

	}

	@Override
	public boolean requery() {
		return false;
	}

	@Override
	public Bundle respond(Bundle extras) {
		return null;
	}

	@Override
	public void setExtras(Bundle extras) {

	}

	@Override
	public void setNotificationUri(ContentResolver cr, Uri uri) {

	}

	@Override
	public void unregisterContentObserver(ContentObserver observer) {

	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {

	}

}
