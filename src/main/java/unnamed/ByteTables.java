package unnamed;

// static lookup tables for byte constants
public interface ByteTables {

 // pairs of byte values, table A
 public static byte[][] pairsA = {
  { 15, 16 },
  { 19, 20 },
  { 17, 18 }
 };

 // pairs of byte values, table B
 public static byte[][] pairsB = {
  { 11, 12 },
  { 9, 10 },
  { 23, 24 }
 };

}
