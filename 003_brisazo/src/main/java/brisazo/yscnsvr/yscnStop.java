package brisazo.yscnsvr;

/**
 * ys server stop
 */

public class yscnStop {

  ///////////////////////////////////////
  //          main
  ///////////////////////////////////////
  public static void main(String[] args){
    // All work is done by yscnStop1; main only forwards the arguments.
    yscnStop1  s1 = new yscnStop1();
    s1.process(args);
  }

}
