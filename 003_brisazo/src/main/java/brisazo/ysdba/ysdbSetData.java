/*
 * Copies a JDBC result set into a ysadDbData. setData reads the metadata, setClmAttr builds the
 * object with one entry per column holding its name, class name and type name, then setClmData
 * reads the rows as trimmed strings up to the maxdata limit. Each column size starts as the byte
 * length of its name and grows to the longest trimmed value seen. Rows beyond the limit are walked
 * only to count them, so both the stored count and the total are kept.
 */
package brisazo.ysdba;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;

import brisazo.ysapldata.ysadDbData;
import brisazo.ysapldata.ysadDbRow;

public class ysdbSetData {

	public ysdbSetData() {
	}

	/**
	 * Returns null when res is null, when the column setup fails, or when the metadata calls
	 * throw; a failure while reading rows is instead recorded as result -1 and the partly filled
	 * object is returned.
	 */
	public ysadDbData setData( ResultSet 	res, int maxdata ) {

		ysadDbData		dbData			= null;
		ResultSetMetaData	mdata		= null;

		int				code			= 0;

		try {

			if(res != null  ) {

				mdata = res.getMetaData();
				dbData = setClmAttr(res, mdata);

				if(dbData != null) {
					dbData.setMaxData(maxdata);
					code = setClmData(dbData,res);
					// The table name comes from the first column only.
					dbData.setTableName(mdata.getTableName(1));
				}

			}

		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("ysdbSetData:setData() exception!!" );
			dbData = null;
		}

		return dbData;
	}

	private ysadDbData setClmAttr(	ResultSet 	res, 
									ResultSetMetaData	mdata ) {

		ysadDbData		dbData	= null;
		int				counts	= 0;
		int				i		= 0;
		String			str		= null;

		try {

			counts = mdata.getColumnCount();

			dbData = new ysadDbData(counts);

			for( i = 0; i < counts; i++ ) {

				str = mdata.getColumnName(i+1);
				dbData.setClmName(i, str );
				// The starting width is the name's byte length in the platform default charset, so
				// multibyte names count more than their character length.
				dbData.setClmSize(i, str.getBytes().length );
				dbData.setClmClass(i, mdata.getColumnClassName(i+1));
				dbData.setClmType(i, mdata.getColumnTypeName(i+1));
			}

		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("ysdbSetData:setColAttr() exception!!" );
			dbData = null;
		}

		return dbData;
	}

	private int setClmData(	ysadDbData 	dbData, ResultSet 	res ) {

		int				retcode			= 0;
		int				clmcounts		= 0;
		int				i				= 0;
		int				datacounts		= 0;
		int				maxdata			= 0;

		int				skipflag 		= 0;
		int				getdatas		= 0;
		String			coldata			= null;

		ysadDbRow			dbrow		= null;
		String[]			rowdata		= null;

		try {

			clmcounts = dbData.getClmCounts();
			maxdata = dbData.getMaxData();

			// Scrollable result sets are rewound so rows the caller already read are still copied;
			// forward-only ones start at their current row.
			if(res.getType() != ResultSet.TYPE_FORWARD_ONLY) res.beforeFirst();

			while (res.next()) {

				// After the limit the loop keeps advancing only to count. Example: maxdata 10 with
				// 25 rows stores 10 rows, with datacounts 10 and getdatas 25.
				if( skipflag != 0 ) { getdatas++; continue; }

				dbrow = new ysadDbRow();
				rowdata = new String[clmcounts];

				for( i = 0; i < clmcounts ; i++ ) {
					coldata = res.getString(i+1);

					// SQL NULL becomes the text "null", so every cell is non-null and is sized
					// like any other value.
					if(coldata == null) coldata="null";

					rowdata[i] = coldata.trim();

					if(dbData.getClmSize(i) < coldata.trim().getBytes().length)
							dbData.setClmSize(i,coldata.trim().getBytes().length);
				}

				dbrow.setRowData(rowdata);
				dbData.setDbRow(dbrow);

				getdatas++;

				// The check runs after a row is stored, so a maxdata of 0 or less still keeps the
				// first row.
				if( ++datacounts >= maxdata ) skipflag = 1;

			}

		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("ysdbSetData:setColData() exception!!,data counts:" + datacounts + 
								",col counts:" + i );
			retcode = -1;
		}

		// These run after an exception as well, so the counts reflect the rows read before the
		// failure.
		dbData.setDataCounts(datacounts);
		dbData.setRowLast(getdatas);
		dbData.setResult(retcode);

		return retcode;
	}

//======================================================================================
}
