package com.dalbelix.common;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * An immutable permutation of 0..n-1, held as the image of each index.
 */
public final class Permutation {

  private final int[] _image;

  private Permutation(int[] image) {
    _image = image;
  }

  public static Permutation identity(int n) {
    assert n >= 0;
    int[] image = new int[n];
    for (int i = 0; i < n; i++) {
      image[i] = i;
    }
    return new Permutation(image);
  }

  /**
   * The permutation mapping i to image[i]; none unless the list holds each of 0..n-1 exactly
   * once.
   */
  public static Option<Permutation> fromList(int... image) {
    assert image != null;
    boolean[] seen = new boolean[image.length];
    for (int i : image) {
      if (i < 0 || i >= image.length || seen[i]) {
        return Option.none();
      }
      seen[i] = true;
    }
    return Option.some(new Permutation(image.clone()));
  }

  /**
   * The permutation taking each index of from to the index of the same element in to, so that
   * to.get(p(i)) equals from.get(i). Repeated elements are paired in order. None unless one list
   * is a rearrangement of the other.
   */
  public static <T> Option<Permutation> compute(List<T> from, List<T> to) {
    assert from != null;
    assert to != null;
    if (from.size() != to.size()) {
      return Option.none();
    }
    Map<T, LinkedList<Integer>> positions = new HashMap<T, LinkedList<Integer>>();
    int index = 0;
    for (T x : to) {
      if (!positions.containsKey(x)) {
        positions.put(x, new LinkedList<Integer>());
      }
      positions.get(x).add(index++);
    }
    int[] image = new int[from.size()];
    index = 0;
    for (T x : from) {
      LinkedList<Integer> free = positions.get(x);
      if (free == null || free.isEmpty()) {
        return Option.none();
      }
      image[index++] = free.removeFirst();
    }
    return Option.some(new Permutation(image));
  }

  public boolean isIdentity() {
    for (int i = 0; i < _image.length; i++) {
      if (_image[i] != i) {
        return false;
      }
    }
    return true;
  }

  public Permutation inverse() {
    int[] image = new int[_image.length];
    for (int i = 0; i < _image.length; i++) {
      image[_image[i]] = i;
    }
    return new Permutation(image);
  }

  /** This after that: i goes to this(that(i)). None when the sizes differ. */
  public Option<Permutation> compose(Permutation that) {
    assert that != null;
    if (_image.length != that._image.length) {
      return Option.none();
    }
    int[] image = new int[_image.length];
    for (int i = 0; i < _image.length; i++) {
      image[i] = _image[that._image[i]];
    }
    return Option.some(new Permutation(image));
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof Permutation
      && java.util.Arrays.equals(_image, ((Permutation)o)._image);
  }

  @Override
  public int hashCode() {
    return java.util.Arrays.hashCode(_image);
  }
}
