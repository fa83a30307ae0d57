// Stands in for the chart library the views were written against: the legend.
package k;

/** The legend: each data set's label, after a sample of the chosen form in the set's colour. */
public class e_2 extends Part {
    /** The sample drawn before each label. */
    public enum b_2 { LINE }

    private b_2 form;

    public void F(b_2 form) {
        this.form = form;
    }

    /** The sample form, or null for the labels alone. */
    public b_2 getForm() {
        return form;
    }
}
