package com.elronor.util;

/**
 * A Pair is a tuple of two elements, often related. This is a useful container
 * for passing around two related objects. It is immutable, such that it can be
 * passed by reference to other methods without fear that instances of Pair will
 * be modified in a hard-to-recognize manner. Pair implements value-based
 * equals() and hashCode() methods.
 *
 * @param <L> type of the left element
 * @param <R> type of the right element
 */
public class Pair<L, R> {
    
    private final L left;

    private final R right;

    public R getRight() {
        return this.right;
    }

    public L getLeft() {
        return this.left;
    }

    /**
     * Creates a pair of the given elements.
     * @param left first element of the pair.
     * @param right second element.
     */
    public Pair(L left, R right) {
        super();
        this.left = left;
        this.right = right;
    }

    /**
     * Shorthand for constructor.
     * @param left first element of the pair.
     * @param right second element.
     * @return new Pair object.
     */
    public static <A, B> Pair<A, B> create(A left, B right) {
        return new Pair<A, B>(left, right);
    }

    /**
     * {@inheritDoc}
     * @return true if both elements are equal, else false.
     */
    @Override
    public final boolean equals(Object obj) {
        if (!(obj instanceof Pair)) {
            return false;
        }
        Pair<?, ?> other = (Pair<?, ?>) obj;
        return objectsEqual(this.getLeft(), other.getLeft())
                && objectsEqual(this.getRight(), other.getRight());
    }

    private static final boolean objectsEqual(Object a, Object b) {
        if (a == null) {
            return b == null;
        }
        return a.equals(b);
    }

    /**
     * {@inheritDoc}
     * @return hash code for the Pair object.
     */
    @Override
    public int hashCode() {
        final int prime = 57;
        return (getLeft() == null ? 0 : getLeft().hashCode())
                + prime * (getRight() == null ? 0 : getRight().hashCode());
    }

    /**
     * {@inheritDoc}
     * @return human readable string representation of the pair.
     */
    @Override
    public String toString() {
        return new StringBuilder(strings[1]).append(this.getLeft())
                .append(strings[0]).append(this.getRight()).append("")
                .toString();
    }

    // Helpers that decode the obfuscated string constants of the class.
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= '\u0009';
        }
        return chars;
    }

    private static String xorDecode(char[] xored) {
        for (int i = 0, l = xored.length; i < l; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 49;
                    break;
                case 1:
                    key = 35;
                    break;
                case 2:
                    key = 118;
                    break;
                case 3:
                    key = 21;
                    break;
                default:
                    key = 9;
                    break;
            }
            xored[i] ^= key;
        }
        return new String(xored).intern();
    }

    private static String[] strings = new String[] {
            xorDecode(toXorChars("")), // 0
            xorDecode(toXorChars("")), // 1
    };
}
