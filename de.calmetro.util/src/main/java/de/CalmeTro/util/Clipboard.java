package de.CalmeTro.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * This class provides a clipboard for collections of objects.
 */
public class Clipboard<C>
 {

  /**
   * Create a new object and initialize with an empty clipboard.
   */
  public Clipboard()
   {}

  /**
   * The clip board.
   */
  private java.util.List<Collection<C>> clips = new java.util.ArrayList<Collection<C>>();

  /**
   * The current clip level or -1, if the clip board is empty.
   */
  private int clipLevel = -1;

  /**
   * Is the clip board empty?
   * 
   * @return <b>true</b>, if the clip board is empty,<br/>
   *         <b>false</b>, else.
   */
  public boolean isEmpty()
   {
    return (clipLevel < 0 ? true : false);
   }

  /**
   * Add all objects of a collection to the clip board. The objects to be copied
   * lie on the clip board and are new level on the clip board. It is possible
   * to remove the objects step by step using {@link #removeClip()}.
   * 
   * @param elements Collection of objects to the added to the clip board as a
   *          new level.
   */
  public void addAll(Collection<C> elements)
   {
    Collection<C> addition = new java.util.ArrayList<C>(elements.size());
    // The copy keeps later changes to the caller's collection off the clip board; the elements
    // themselves are shared.
    addition.addAll(elements); // Makes shallow copy of the collection.
    // The level index is raised first, so the new collection goes to the end of the list;
    // clipLevel always equals the list size minus one.
    clips.add(++clipLevel, addition);
   }

  /**
   * Add all objects of an array to the clip board. The objects to be copied
   * lie on the clip board and are new level on the clip board. It is possible
   * to remove the objects step by step using {@link #removeClip()}.
   * 
   * @param elements Array of objects to the added to the clip board as a
   *          new level.
   */
  public void addAll(C[] elements)
   {
    // Arrays.asList wraps the array without copying, so later writes into the caller's array show
    // up on this level.
    clips.add(++clipLevel, Arrays.asList(elements));
   }

  /**
   * Get a list of objects out of the clip board.
   * 
   * @return Collection of objects on the clip board. If the clip board has many
   *         levels, only the objects of the top level are delivered.<br/>
   *         An empty clip board returns an empty collection.<br/>
   */
  public Collection<C> getClip()
   {
    if (isEmpty()) { return Collections.emptyList(); }
    Collection<C> objects = clips.get(clipLevel);
    // The top level is copied so the caller can change the result without touching the clip board.
    Collection<C> answer = new ArrayList<C>(objects.size());
    answer.addAll(objects);
    return answer;
   }

  /**
   * Fill an array with objects out of the clip board.
   * 
   * @param arr Array to be filled with the objects.
   * @return Array of objects on the clip board. If the clip board has many
   *         levels, only the objects of the top level are delivered.<br/>
   */
  public C[] getClip(C[] arr)
   {
    if (isEmpty()) { return Collections.<C> emptyList().toArray(arr); }
    // As with Collection.toArray, the given array is filled and returned only if it is large
    // enough; otherwise a new array is returned.
    return clips.get(clipLevel).toArray(arr);
   }

  /**
   * Remove a clip out of the clip board.
   * 
   * @return Collection of objects on the clip board. If the clip board has many
   *         levels, only the objects of the top level are delivered.<br/>
   *         An empty clip board returns an empty collection.<br/>
   */
  public Collection<C> removeClip()
   {
    if (isEmpty()) { return Collections.emptyList(); }
    // The stored collection itself is handed out, since it leaves the clip board here.
    Collection<C> answer = clips.get(clipLevel);
    clips.remove(clipLevel--);
    return answer;
   }

  /**
   * Remove anything from the clip board
   */
  public void clear()
   {
    if (isEmpty()) { return; }
    clips.clear();
    clipLevel = -1;
   }

  /**
   * Is an object on the clip board?
   * 
   * @param element Element to be searched for
   * @return Returns <b>true</b> if the element is part of the clip board
   */
  public boolean contains(C element)
   {
    if (isEmpty()) { return false; }
    for (Collection<C> objects : clips)
     {
      // All levels are searched, not only the top one.
      if (objects.contains(element)) { return true; }
     }
    return false;
   }

  /**
   * What is the level of the provided element?
   * 
   * @param element to be checked
   * @return 0..n, if the element is on the clipboard,<br/>
   *         -1, if the element cannot be found on the clipboard.
   */
  public int cliplevel(C element)
   {
    if (isEmpty()) { return -1; }
    int level = 0;
    for (Collection<C> clip : clips)
     {
      // Levels count from the bottom, so the oldest level where the element occurs wins: with
      // levels [a] and [a, b], cliplevel(a) is 0.
      if (clip.contains(element)) { return level; }
      level++;
     }
    return -1;
   }

  /**
   * Map every element on the clip board to its clip level.
   * 
   * @return Map of elements to their levels.
   */
  public Map<C, Integer> mapClipboard()
   {
    if (isEmpty()) { return Collections.emptyMap(); }
    Map<C, Integer> answer = new HashMap<C, Integer>();
    Integer l;
    int level = 0;
    for (Collection<C> clip : clips)
     {
      // Later levels overwrite earlier ones, so an element present on several levels maps to its
      // highest level, unlike cliplevel.
      l = new Integer(level);
      for (C element : clip)
       {
        answer.put(element, l);
       }
      level++;
     }
    return answer;
   }

 }
