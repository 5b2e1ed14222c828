package brisazo.ysscsvr;

/**
 * Source name  : ysscRsreq.java
 * Class name   : ysscRsreq
 * Function     ：resource req for ysscRscc
 *       : ysscRsreq object　クラスの定義。
 *       :
 */

public class ysscRsreq {

  public int rscCounts = 0           ;  //  required count
  public String[]   rscName = null   ;  //  リソース名
  public byte[]     rscMode = null   ;  //  排他モード

  public ysscRsreq(int maxRsc) {
  	rscName = new String[maxRsc];
    rscMode = new byte[maxRsc];
  }

}
