package brisazo.ysprint;

// 行情報
class ysprRcd {
  public int number = 0;             // 行番号
  public StringBuffer TeXline = null;  // 行データ
  public int startindx = 0;          // データ開始位置
  public int endindx = 0;            // データ行末（最後の
                                     // データの次の位置）
  public boolean nout = false;       // false=出力対象、true=非出力
  public boolean updateFlag = false; // 更新フラグ(false=更新無し、
                                     // true=更新あり)

  // コンストラクタ
  public ysprRcd() {
    TeXline = new StringBuffer();
  }
}
