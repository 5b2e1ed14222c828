/*
 * Struts form bean that carries the text posted to the echo page and a count of successful echoes,
 * which is negative when an error occurs.
 */
package action.form;

import org.apache.struts.action.ActionForm;

/***
 * エコー画面フォーム
 **********************************************/
public class yscsEchoForm extends ActionForm {

	private String	data = null;	// 送信データ
	private int		counter = 0;	// 成功回数(負:異常)

	public String getData() { return data; }
	public void setData(String data) { this.data = data; }
	public int getCounter() { return counter; }
	public void setCounter(int counter) { this.counter = counter; }
}
