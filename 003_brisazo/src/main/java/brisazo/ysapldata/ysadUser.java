/*
 * Serializable bean for a user-registration request and its result. It has the login bean's fields
 * except section and login time. Setters store values unchecked, and unset strings read as null
 * and ints as 0.
 */
package brisazo.ysapldata;

import java.io.Serializable;

/**
  * <p>タイトル: ユーザ管理クラス</p>
  * <p>説明: ユーザ登録の要求・結果</p>
*/
public class ysadUser implements Serializable {

  private String division=null;     // 部門
  private String userid=null;       // ユーザID
  private String passwd=null;       // パスワード
  private int value=0;              // 数値データ
  private String email=null;        // メールアドレス
  private String work=null;         // 作業域
  private int result=0;             // 処理結果

  public String getDivision() { return division; }
  public void setDivision(String division) { this.division=division; }
  public String getUserid() { return userid; }
  public void setUserid(String userid) { this.userid=userid; }
  /**
   * passwd is not transient, so it is included whenever this object is serialized.
   */
  public String getPasswd() { return passwd; }
  public void setPasswd(String passwd) { this.passwd=passwd; }
  public int getValue() { return value; }
  public void setValue(int value) { this.value=value; }
  public String getEmail() { return email; }
  public void setEmail(String email) { this.email=email; }
  public String getWork() { return work; }
  public void setWork(String work) { this.work=work; }
  public int getResult() { return result; }
  public void setResult(int result) { this.result=result; }
}
