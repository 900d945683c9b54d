// Stand-in for the intro guide's focus size option.
package guide.intro.view.shape;

public enum FocusSize {
    MINIMUM, NORMAL
}
