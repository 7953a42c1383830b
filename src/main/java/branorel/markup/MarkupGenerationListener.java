/*
 * Callback that a generator invokes for each generation step, passing the event that describes it.
 */
package branorel.markup;

public interface MarkupGenerationListener {
   public void markup(MarkupGenerationEvent meg);
}
