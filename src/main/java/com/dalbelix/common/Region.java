package com.dalbelix.common;

import com.google.common.collect.Ordering;

import java.util.Collection;
import java.util.Iterator;

/**
 * Represents a region of source text, bounded by a start and end {@link Position}. The
 * filename associated with the region, if any, is kept in {@code _optFileName}.
 * <p>
 * This class is immutable.
 * </p>
 */
public class Region {

   public int getStartLine() {
      return _start.getLine();
   }

   public int getStartColumn() {
      return _start.getColumn();
   }

   public Position getStart() {
      return _start;
   }

   public int getEndLine() {
      return _end.getLine();
   }

   public int getEndColumn() {
      return _end.getColumn();
   }

   public Position getEnd() {
      return _end;
   }

   public Option<String> getFileName() {
      return _optFileName;
   }

   /**
    * A single-point region: start and end are the same Position, and the file name is always
    * present.
    */
   public Region(int line, int column, String fname) {
      assert fname != null;

      _start = Position.newInstance(line, column);
      _end = _start;
      _optFileName = Option.some(fname);
   }

   public Region(Position start, Position end, Option<String> optFileName) {
      assert start != null;
      assert end != null;
      assert optFileName != null;
      // Start must not come after end. The factories below rely on this check rather than
      // repeating it.
      assert start.compareTo(end) <= 0; // start precedes or equals end

      _start = start;
      _end = end;
      _optFileName = optFileName;
   }

   public static Region newInstance(Position start, Position end) {

      return new Region(start, end, Option.<String>none());
   }

   public static Region newInstance(int startLine, int startColumn, int endLine,
                                    int endColumn) {

      return new Region(Position.newInstance(startLine, startColumn),
                          Position.newInstance(endLine, endColumn), Option.<String>none());
   }

   public static Region newInstance(Position start, Position end, String filename) {
      assert start != null;
      assert end != null;
      assert filename != null;
      // Only this factory rejects an empty filename; the others accept any non-null string.
      assert filename.length() > 0;

      return new Region(start,
                          end,
                          Option.some(filename));
   }

   public static Region newInstance(Position start,
                                    Position end,
                                    Option<String> optFilename) {
      assert start != null;
      assert end != null;

      return new Region(start,
                          end,
                          optFilename);
   }

   public static Region newInstance(int startLine, int startColumn, int endLine,
                                    int endColumn, String filename) {
      assert startLine >= 0;
      assert startColumn >= 0;
      assert endLine >= 0;
      assert endColumn >= 0;
      assert filename != null;

      return new Region(Position.newInstance(startLine, startColumn),
                          Position.newInstance(endLine, endColumn),
                          Option.some(filename));
   }

   public static Region newInstance(int startLine, int startColumn, int endLine,
                                    int endColumn, Option<String> optFilename) {
      assert startLine >= 0;
      assert startColumn >= 0;
      assert endLine >= 0;
      assert endColumn >= 0;
      assert optFilename != null;

      return new Region(Position.newInstance(startLine, startColumn),
                          Position.newInstance(endLine, endColumn),
                          optFilename);
   }

   @Override
   public String toString() {
      StringBuilder sb = new StringBuilder();
      // The file prefix is printed only when a name is present.
      if (_optFileName.isSome()) {
         sb.append("(originating in ");
         sb.append(_optFileName.unwrap());
         sb.append(") ");
      }

      sb.append(_start.toString());
      sb.append(" - ");
      sb.append(_end.toString());

      return sb.toString();
   }

   /**
    * Returns the union of all regions in {@code regions}.
    *
    * @param regions regions to compute the union of; precondition: contains
    * valid (i.e. not {@code null}) regions; contains at least one region
    * @return the union of all regions in {@code regions}
    */
   public static Region union(Collection<Region> regions) {
      assert regions != null;
      // Must hold at least one region. A single region is returned itself, unchanged.
      assert regions.size() > 0;

      Iterator<Region> it = regions.iterator();
      Region result = it.next();

      while (it.hasNext()) {
         result = result.union(it.next());
      }

      return result;
   }

   /**
    * Returns the union of {@code this} region, and the {@code other} region.
    *
    * @param other the other region to union with this region
    * @return the union of {@code this} region and {@code other}
    */
   public Region union (Region other) {
      assert other != null;

      // Takes the earliest start and the latest end, so any gap is covered. For example, 1:5-1:9
      // with 3:2-3:4 gives 1:5-3:4.
      Position newStart = Ordering.from(Position.getComparator()).min(_start, other._start);
      Position newEnd = Ordering.from(Position.getComparator()).max(_end, other._end);

      // The result carries no file name, even when both inputs had one.
      return newInstance(newStart, newEnd);
   }

   private final Position _start;

   private final Position _end;

   private final Option<String> _optFileName;
}
