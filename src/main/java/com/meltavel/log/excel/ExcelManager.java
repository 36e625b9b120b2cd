/*
 * Writes rows of memory readings into a new Excel workbook with a single sheet named "memory",
 * using the jxl library. writeMemoryIntoExcel checks its inputs and calls initializePaint to build
 * three static cell formats shared by every call. It then puts the column names in row 0 and each
 * inner list in the rows below, writes the workbook and closes it. The formats are rebuilt on each
 * write, so clear only drops them and never has to run first.
 */
package com.meltavel.log.excel;

import android.text.TextUtils;

import com.meltavel.log.watcher.Debugger;

import jxl.format.Alignment;
import jxl.format.Border;
import jxl.format.BorderLineStyle;
import jxl.format.Colour;
import jxl.write.Label;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;
import jxl.Workbook;
import jxl.WorkbookSettings;

import java.io.File;
import java.util.List;

class ExcelManager {

    private static final String TAG = ExcelManager.class.getName();
    private static final String SHEET_NAME = "memory";
    private static final String UTF8_ENCODING = "UTF-8";
    /**
     * Height passed to setRowView for the header row and for every data row.
     */
    private static final int ROW_MAX = 350;
    /**
     * Bold 14-point light-blue centred format on a very light yellow background. It is null until
     * initializePaint runs and null again after clear.
     */
    private static WritableCellFormat sArial14format = null;
    /**
     * Bold 10-point centred format on grey, used for the column-name cells in row 0.
     */
    private static WritableCellFormat sArial10format = null;
    /**
     * Plain 12-point format on white, used for every data cell.
     */
    private static WritableCellFormat sArial12format = null;

    public static void clear() {
        sArial14format = null;
        sArial10format = null;
        sArial12format = null;
    }

    /**
     * Builds all three formats afresh, each with a thin border on every side. A WriteException is
     * only logged, so any format not yet built keeps its previous value, which is null after
     * clear.
     */
    private static void initializePaint() {
        try {
            WritableFont arial14font = new WritableFont(WritableFont.ARIAL, 14, WritableFont.BOLD);
            arial14font.setColour(Colour.LIGHT_BLUE);
            sArial14format = new WritableCellFormat(arial14font);
            sArial14format.setAlignment(Alignment.CENTRE);
            sArial14format.setBorder(Border.ALL, BorderLineStyle.THIN);
            sArial14format.setBackground(Colour.VERY_LIGHT_YELLOW);

            WritableFont arial10font = new WritableFont(WritableFont.ARIAL, 10, WritableFont.BOLD);
            sArial10format = new WritableCellFormat(arial10font);
            sArial10format.setAlignment(Alignment.CENTRE);
            sArial10format.setBorder(Border.ALL, BorderLineStyle.THIN);
            sArial10format.setBackground(Colour.GRAY_25);

            WritableFont arial12font = new WritableFont(WritableFont.ARIAL, 12);
            sArial12format = new WritableCellFormat(arial12font);
            sArial12format.setBorder(Border.ALL, BorderLineStyle.THIN);
            sArial12format.setBackground(Colour.WHITE);
        } catch (WriteException e) {
            Debugger.e(TAG, "initializePaint, WriteException " + e.getMessage());
        }
    }

    /**
     * Returns without writing, after logging a warning, when the path is empty, the column array
     * is null or empty, or the row list is null or empty. Any exception while creating or filling
     * the workbook is logged rather than thrown, so callers get no failure signal.
     */
    static void writeMemoryIntoExcel(String excelFilePath, String[] column, List<List<String>> memoryInfoList) {
        if (TextUtils.isEmpty(excelFilePath)) {
            Debugger.w(TAG, "writeMemoryIntoExcel, excelFilePath is empty!");
            return;
        }
        if ((column == null) || (column.length == 0)) {
            Debugger.w(TAG, "writeMemoryIntoExcel, colName is empty!");
            return;
        }
        if ((memoryInfoList == null) || memoryInfoList.isEmpty()) {
            Debugger.w(TAG, "writeMemoryIntoExcel, memoryInfoList is empty!");
            return;
        }

        initializePaint();

        WorkbookSettings workbookSettings = new WorkbookSettings();
        workbookSettings.setEncoding(UTF8_ENCODING);

        WritableWorkbook workbook = null;
        try {
            File file = new File(excelFilePath);
            // A failed createNewFile is only logged. createWorkbook is still attempted, and any
            // error it raises lands in the catch below.
            if (!file.exists()) {
                boolean bCreateSuccess = file.createNewFile();
                if (!bCreateSuccess) {
                    Debugger.v(TAG, "initializeExcel, failed to create new file, excelFilePath is " + excelFilePath);
                }
            }

            workbook = Workbook.createWorkbook(file);
            WritableSheet sheet = workbook.createSheet(SHEET_NAME, 0);
            sheet.addCell(new Label(0, 0, excelFilePath, sArial14format));
            int length = column.length;
            // Column i of row 0 gets column[i], so nine names fill cells 0 to 8 of the header row.
            for (int i = 0; i < length; i++) {
                sheet.addCell(new Label(i, 0 , column[i], sArial10format));
            }
            sheet.setRowView(0, ROW_MAX);

            // Each inner list becomes sheet row i + 1, one cell per string, so a row's width comes
            // from its list and not from column.length. Two snapshots fill rows 1 and 2.
            int rowsSize = memoryInfoList.size();
            for (int i = 0; i < rowsSize; i++) {
                List<String> strings = memoryInfoList.get(i);
                int contentSize = strings.size();
                for (int j = 0; j < contentSize; j++) {
                    sheet.addCell(new Label(j, i + 1, strings.get(j), sArial12format));
                }
                sheet.setRowView(i + 1, ROW_MAX);
            }

            // Cells exist only in memory until write puts the workbook into the file.
            workbook.write();
        } catch (Exception e) {
            Debugger.e(TAG, "writeMemoryIntoExcel, Exception " + e.getMessage());
        } finally {
            // close runs in finally so the file is released even when adding a cell or writing
            // fails. workbook stays null only if createWorkbook itself threw.
            if (workbook != null) {
                try {
                    workbook.close();
                } catch (Exception e) {
                    Debugger.e(TAG, "writeMemoryIntoExcel, Exception " + e.getMessage());
                }
            }
        }
    }

}
