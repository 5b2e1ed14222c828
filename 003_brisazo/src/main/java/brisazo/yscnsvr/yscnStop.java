package brisazo.yscnsvr;

/**
 * ys server stop
 */

public class yscnStop {

  ///////////////////////////////////////
  //          main
  ///////////////////////////////////////
  public static void main(String[] args){
    // All work is done by yscnStop1; main forwards the arguments and exits with its result.
    yscnStop1  s1 = new yscnStop1();
    System.exit(s1.process(args));
  }

}
