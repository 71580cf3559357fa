// Stand-in for the "update" library (ezy.boost.update): turns the raw answer into an UpdateInfo.
package ezy.boost.update;

public interface IUpdateParser {
    UpdateInfo parse(String source) throws Exception;
}
