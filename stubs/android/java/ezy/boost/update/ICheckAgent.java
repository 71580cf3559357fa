// Stand-in for the "update" library (ezy.boost.update): hands the checker's raw answer back.
package ezy.boost.update;

public interface ICheckAgent {
    void setInfo(String info);
}
