package brisazo.ysscsvr;

/**
 * Source name  : ysscRscd.java
 * Class name   : ysscRscd
 * Function     ：resource container for ysscRscc
 *       : table object　クラスの定義。
 *       :
 */

class ysscRscd {

	public String rscName = null;	      //  資源名
  public byte   rscMode = 0;   //  排他モード SH/EX
  public short  rscCounter = 0;     //　重複数

}
