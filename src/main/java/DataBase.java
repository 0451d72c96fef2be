/**
 * Keeps the MyBase a data item belongs to and whether it was loaded from file; the one-argument
 * constructor sets that flag to false.
 */
public class DataBase {
	private MyBase parentBase;
	boolean isloadedfromfile;

	public DataBase(MyBase parentBase) {
		this(parentBase,false);
	}

	public DataBase(MyBase parentBase, boolean isloadedfromfile) {
		this.parentBase=parentBase;
		this.isloadedfromfile=isloadedfromfile;
	}

	public MyBase getParentBase() {return parentBase;}
}
