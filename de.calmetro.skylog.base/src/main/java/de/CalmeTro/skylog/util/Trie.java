/*
 * Stores words character by character in a tree of nodes, where the node for a word's last
 * character holds that word's data. Words and lookup prefixes are lowercased unless the trie is
 * case sensitive. A lookup walks from the root, taking one child per prefix character, then
 * gathers every word, or every data value, in the subtree below the last node reached.
 */
package de.CalmeTro.skylog.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implementation of a trie with the possibility to add additional data.
 */
public class Trie<T> {

    /**
     * Each node is filed in its parent's map under its own character; the root has no parent and
     * no character of its own.
     */
    static class TrieNode<T> {
        private TrieNode<T> parent;
        private final Map<Character, TrieNode<T>> children;
        /**
         * True until the node gets its first child; a node that ends a word can still be a leaf.
         */
        private boolean isLeaf;
        private boolean isWord;
        private char character;

        private final boolean caseSensitive;
        private T data;

        TrieNode(boolean caseSensitive) {
            this.parent = null;
            this.caseSensitive = caseSensitive;
            children = new HashMap<>();
            isLeaf = true;
            isWord = false;
        }

        TrieNode(char character, boolean caseSensitive) {
            this(caseSensitive);
            this.character = character;
        }

        /**
         * Takes the first character, creates the child for it if missing, and recurses on the
         * rest, so an empty word throws from charAt(0). Adding the same word again replaces its
         * data.
         */
        protected void addWord(String word, T data) {
            isLeaf = false;
            String wordToAdd = (caseSensitive ? word : word.toLowerCase());
            Character c = wordToAdd.charAt(0);
            
            TrieNode<T> child = children.computeIfAbsent(c, key -> {
                TrieNode<T> n = new TrieNode<>(key, caseSensitive);
                n.parent = this;
                return n;
            });

            if (word.length() > 1) {
                child.addWord(wordToAdd.substring(1), data);
            } else {
                child.isWord = true;
                child.data = data;
            }
        }

        protected TrieNode<T> getNode(char c) {
            return children.get(c);
        }

        /**
         * Collects depth first in HashMap order, so the result is not sorted.
         */
        protected List<String> getWords() {
            List<String> answer = new ArrayList<>();
            if (isWord) {
                answer.add(toString());
            }

            if (!isLeaf) {
                for (TrieNode<T> child : children.values()) {
                    answer.addAll(child.getWords());
                }
                return answer;
            } else {
                return answer;
            }
        }

        protected List<T> getData() {
            List<T> answer = new ArrayList<>();
            if (isWord) {
                answer.add(data);
            }

            if (!isLeaf) {
                for (TrieNode<T> child : children.values()) {
                    answer.addAll(child.getData());
                }
                return answer;
            } else {
                return answer;
            }
        }

        /**
         * Rebuilds the word by walking up to, but not including, the root, then reversing; for
         * "ab" the b node appends b, then a, and returns "ab".
         */
        @Override
        public String toString() {
            TrieNode<T> p = parent;
            if (p == null) {
                return "";
            }

            StringBuilder b = new StringBuilder();
            b.append(character);
            while (p.parent != null) {
                b.append(p.character);
                p = p.parent;
            }

            return b.reverse().toString();
        }
    }

    private final TrieNode<T> root;
    private final boolean caseSensitive;

    public Trie(boolean caseSensitive) {
        this.caseSensitive = caseSensitive;
        root = new TrieNode<>(caseSensitive);
    }

    public void addWord(String word, T data) {
        root.addWord(caseSensitive ? word : word.toLowerCase(), data);
    }

    /**
     * An empty prefix returns every word. Words come back lowercased when the trie is not case
     * sensitive, and an unknown prefix gives an immutable empty list.
     */
    public List<String> getWords(String prefix) {
        String pre = caseSensitive ? prefix : prefix.toLowerCase();
        TrieNode<T> lastNode = root;
        for (int i = 0; i < pre.length(); i++) {
            lastNode = lastNode.getNode(pre.charAt(i));
            if (lastNode == null) {
                return Collections.<String> emptyList();
            }
        }
        return lastNode.getWords();
    }

    /**
     * Same walk as getWords, but returns the data of each word under the prefix, including null
     * data.
     */
    public List<T> getData(String prefix) {
        String pre = caseSensitive ? prefix : prefix.toLowerCase();
        TrieNode<T> lastNode = root;
        for (int i = 0; i < pre.length(); i++) {
            lastNode = lastNode.getNode(pre.charAt(i));
            if (lastNode == null) {
                return Collections.<T> emptyList();
            }
        }
        return lastNode.getData();
    }

}
