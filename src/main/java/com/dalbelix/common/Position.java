package com.dalbelix.common;

import java.util.Comparator;

/**
 * A position in source text, given by line and column. Positions are ordered by line, then by
 * column.
 * <p>
 * This class is immutable.
 * </p>
 */
public final class Position implements Comparable<Position> {

   private static final Comparator<Position> _comparator = new Comparator<Position>() {
      @Override
      public int compare(Position p1, Position p2) {
         return p1.compareTo(p2);
      }
   };

   private final int _line;

   private final int _column;

   private Position(int line, int column) {
      _line = line;
      _column = column;
   }

   public static Position newInstance(int line, int column) {
      return new Position(line, column);
   }

   public int getLine() {
      return _line;
   }

   public int getColumn() {
      return _column;
   }

   public static Comparator<Position> getComparator() {
      return _comparator;
   }

   @Override
   public int compareTo(Position other) {
      assert other != null;
      if (_line != other._line) {
         return Integer.compare(_line, other._line);
      }
      return Integer.compare(_column, other._column);
   }

   /** Prints as line:column, for example 1:5. */
   @Override
   public String toString() {
      return _line + ":" + _column;
   }
}
