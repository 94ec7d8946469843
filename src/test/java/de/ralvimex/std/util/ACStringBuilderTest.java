/*
 * Checks that ACStringBuilder's chained appends print numbers, null and other builders the way
 * StringBuffer does.
 */
package de.ralvimex.std.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class ACStringBuilderTest {

  @Test
  void appendsChainAndPrintNumbersLikeStringBuffer() {
    // A capacity of 2 makes the buffer grow several times during the appends.
    ACStringBuilder sb = new ACStringBuilder(2);
    // The minimum int and long values cannot be negated without overflow, so they test how the
    // sign is printed.
    sb.append("x=").append(Integer.MIN_VALUE).append(' ').append(Long.MIN_VALUE)
      .append(' ').append(305).append(' ').append(-7L).append(' ').append(0)
      .append(' ').append((String) null).append(' ').append(new ACStringBuilder("end"));
    sb.append(' ');
    // 3.0 has no fraction and prints as 3, while 2.5 keeps its fraction.
    sb.appendAsInt(3.0);
    sb.append(' ');
    sb.appendAsInt(2.5f);

    assertEquals("x=-2147483648 -9223372036854775808 305 -7 0 null end 3 2.5", sb.toString());
  }
}
