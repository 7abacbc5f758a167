package cn.evledex.mmcommon.csv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import cn.evledex.mmcommon.common.ApkFileHelper;

/**
 * Install-record rows written by ApkFileHelper.writeCsv come back unchanged from readCsv, whatever
 * the fields hold.
 */
public class CsvRoundTripTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void rowsWithSeparatorsQuotesAndLineEndsComeBackUnchanged() throws Exception {
		List<String[]> rows = new ArrayList<String[]>();
		rows.add(new String[] { "w1", "微信", "com.tencent.mm", "2013-05-21 14:03:09", "0" });
		rows.add(new String[] { "w2", "Notes, \"Pro\"", "a\nb\nc", "", "He said \"\"" });
		File file = folder.newFile("records.csv");

		ApkFileHelper.writeCsv(rows, file);
		List<String[]> read = ApkFileHelper.readCsv(file);

		assertEquals(rows.size(), read.size());
		for (int i = 0; i < rows.size(); i++) {
			assertArrayEquals(rows.get(i), read.get(i));
		}
	}
}
