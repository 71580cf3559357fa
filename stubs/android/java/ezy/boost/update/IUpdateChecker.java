// Stand-in for the "update" library (ezy.boost.update): fetches the raw update answer.
package ezy.boost.update;

public interface IUpdateChecker {
    void check(ICheckAgent agent, String url);
}
