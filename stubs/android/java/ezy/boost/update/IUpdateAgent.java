// Stand-in for the "update" library (ezy.boost.update): what a prompt may do with a found update.
package ezy.boost.update;

public interface IUpdateAgent {
    UpdateInfo getInfo();

    void update();

    void ignore();
}
