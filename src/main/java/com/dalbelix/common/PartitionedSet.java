package com.dalbelix.common;

import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * A set of elements partitioned into equivalence classes. A new element starts in a class of its
 * own; merging two classes joins them whole.
 */
public class PartitionedSet<T> {

  /** Every element maps to the one set object of its class. */
  private final Map<T, Set<T>> _classes = new LinkedHashMap<T, Set<T>>();

  /** Adds each element not yet present in a class of its own. */
  public void addAll(Collection<? extends T> elements) {
    assert elements != null;
    for (T e : elements) {
      if (!_classes.containsKey(e)) {
        Set<T> singleton = new LinkedHashSet<T>();
        singleton.add(e);
        _classes.put(e, singleton);
      }
    }
  }

  /** The class of the given element, which must be present. */
  public Set<T> equivClass(T e) {
    assert _classes.containsKey(e);
    return Collections.unmodifiableSet(_classes.get(e));
  }

  public Set<Set<T>> equivClasses() {
    // Classes are disjoint, so distinct class objects are the distinct classes.
    Set<Set<T>> classes =
      Collections.newSetFromMap(new IdentityHashMap<Set<T>, Boolean>());
    classes.addAll(_classes.values());
    return Collections.unmodifiableSet(classes);
  }

  /** Joins the whole classes of e1 and e2, both of which must be present. */
  public void mergeClasses(T e1, T e2) {
    assert _classes.containsKey(e1);
    assert _classes.containsKey(e2);
    Set<T> c1 = _classes.get(e1);
    Set<T> c2 = _classes.get(e2);
    if (c1 == c2) {
      return;
    }
    // The smaller class moves into the larger one.
    Set<T> larger = c1.size() >= c2.size() ? c1 : c2;
    Set<T> smaller = larger == c1 ? c2 : c1;
    larger.addAll(smaller);
    for (T e : smaller) {
      _classes.put(e, larger);
    }
  }
}
