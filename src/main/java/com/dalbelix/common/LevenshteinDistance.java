package com.dalbelix.common;

/**
 * The edit distance between two strings: the least number of single-character insertions,
 * deletions and substitutions that turn one into the other.
 */
public enum LevenshteinDistance implements Metric<String> {
  INSTANCE;

  @Override
  public int distance(String a, String b) {
    assert a != null;
    assert b != null;

    // Two rows of the dynamic-programming table: prev holds the distances from a prefix of a
    // to every prefix of b, cur the row being filled.
    int[] prev = new int[b.length() + 1];
    int[] cur = new int[b.length() + 1];
    for (int j = 0; j <= b.length(); j++) {
      prev[j] = j;
    }
    for (int i = 1; i <= a.length(); i++) {
      cur[0] = i;
      for (int j = 1; j <= b.length(); j++) {
        int substitution = prev[j - 1] + (a.charAt(i - 1) == b.charAt(j - 1) ? 0 : 1);
        cur[j] = Math.min(substitution, Math.min(prev[j] + 1, cur[j - 1] + 1));
      }
      int[] tmp = prev;
      prev = cur;
      cur = tmp;
    }
    return prev[b.length()];
  }
}
