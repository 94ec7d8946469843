package de.ralvimex.koerner;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.ss.usermodel.CellType;

public class ExcelColors
{

  private static final String CT = "ct";

  private       int colors_first_row;
  private       int color_new_all;
  private       int color_new_lw;
  private       int color_at4_basis;
  private       int color_at5_vip;

  
  
  public void findColors(HSSFSheet sheet) throws Exception
    {

    int rows = sheet.getLastRowNum() + 1; 
    // Scans from the last row upward, stopping above row index 6. The lowest row whose
    // second column contains "ct" is used.
    for (int i = rows-1 ; i > 5 ; i--) // von unten nach oben
      {
      HSSFRow row  = sheet.getRow(i);
      if (row!=null && row.getPhysicalNumberOfCells()>1)
        {
        HSSFCell    cell = row.getCell(1);
        if (cell!=null && cell.getCellTypeEnum().equals(CellType.STRING))
          {
          String val = cell.getStringCellValue();
          // Matches "ct" anywhere in the text, ignoring case.
          if (val.toLowerCase().contains(CT)) 
            {
            // The four colors come from column A of this row and the three rows below it, in the
            // order new_all, new_lw, at4_basis, at5_vip. Those rows and cells must exist.
            setColors_first_row(i);
            // Farben aus der ersten Spalte dieser und der drei folgenden Zeilen
            HSSFCell  cell1 = row.getCell(0); 
            // Stores the fill foreground color index of the cell style.
            setColor_new_all(cell1.getCellStyle().getFillForegroundColor());
            
            HSSFCell  cell2 = sheet.getRow(i+1).getCell(0);
            setColor_new_lw(cell2.getCellStyle().getFillForegroundColor());

            HSSFCell  cell3 = sheet.getRow(i+2).getCell(0);
            setColor_at4_basis(cell3.getCellStyle().getFillForegroundColor());
            
            HSSFCell  cell4 = sheet.getRow(i+3).getCell(0);
            setColor_at5_vip(cell4.getCellStyle().getFillForegroundColor());
            break;
            }
          }  
        }  
      }  
    // A found row always has index above 5, so 0 can only mean no marker row was found.
    if (getColors_first_row()==0) 
      throw new Exception("colors not found in Excel file");
    }




  /**
   * @return the color_new_all
   */
  public int getColor_new_all()
    {
    return color_new_all;
    }




  /**
   * @param color_new_all the color_new_all to set
   */
  public void setColor_new_all(int color_new_all)
    {
    this.color_new_all = color_new_all;
    }




  /**
   * @return the color_new_lw
   */
  public int getColor_new_lw()
    {
    return color_new_lw;
    }




  /**
   * @param color_new_lw the color_new_lw to set
   */
  public void setColor_new_lw(int color_new_lw)
    {
    this.color_new_lw = color_new_lw;
    }




  /**
   * @return the color_at4_basis
   */
  public int getColor_at4_basis()
    {
    return color_at4_basis;
    }




  /**
   * @param color_at4_basis the color_at4_basis to set
   */
  public void setColor_at4_basis(int color_at4_basis)
    {
    this.color_at4_basis = color_at4_basis;
    }




  /**
   * @return the color_at5_vip
   */
  public int getColor_at5_vip()
    {
    return color_at5_vip;
    }




  /**
   * @param color_at5_vip the color_at5_vip to set
   */
  public void setColor_at5_vip(int color_at5_vip)
    {
    this.color_at5_vip = color_at5_vip;
    }




  /**
   * @return the colors_first_row
   */
  public int getColors_first_row()
    {
    return colors_first_row;
    }




  /**
   * @param colors_first_row the colors_first_row to set
   */
  public void setColors_first_row(int colors_first_row)
    {
    this.colors_first_row = colors_first_row;
    }

}
