/*
 * Declares a callback that receives two int values together.
 */
package RalleNo;

interface IntPairCallback
{
  void accept(int p_one, int p_two);
}
