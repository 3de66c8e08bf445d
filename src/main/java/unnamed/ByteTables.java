package unnamed;

// static lookup tables for byte constants
public interface ByteTables {

 // the player's attack sequences, three variants of a left and a right one
 public static byte[][] attackSequences = {
  { 15, 16 },
  { 19, 20 },
  { 17, 18 }
 };

 // the hit sequences of a shot, three variants of a left and a right one
 public static byte[][] hitSequences = {
  { 11, 12 },
  { 9, 10 },
  { 23, 24 }
 };

}
