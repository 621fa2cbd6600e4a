package com.dradalor.lutronhome.model;

/**
 * Base of the domain object tree; each object knows its parent, and the root has a null parent.
 */
public abstract class	DradalorDomainObject
{
// -------------------------------------------------------------------------
// Protected Instance Variables
// -------------------------------------------------------------------------

	/** Object type. */
	protected final DradalorObjectType	mObjectType;
	/** Object's parent. */
	protected DradalorDomainObject		mParent;
	/** Object's Name. */
	protected String					mName;

	/** Sort Order. */
	private int							mSortOrder;

	/** Object's full path. i.e. root/parent1/parent2/this.mName */
	private String						mFullPath;

	/** Object's full path till Root Area. i.e. parent2 > parent1 > mName */
	private String						mFullPathToRootArea;

// -------------------------------------------------------------------------
// Public Constructors
// -------------------------------------------------------------------------

	/**
	 * Constructor.
	 *
	 * @param	parent		The object's parent. Can be null for the root.
	 * @param	objectType	The object's type.
	 * @param	name		The object's name.
	 */
	public				DradalorDomainObject(DradalorDomainObject parent, DradalorObjectType objectType, String name)
	{
		mObjectType = objectType;
		mParent = parent;
		mName = name;
		// Empty string marks the cached paths as not yet computed.
		mFullPath = "";
		mFullPathToRootArea = "";
		mSortOrder = 0;
	}

// -------------------------------------------------------------------------
// Public Methods
// -------------------------------------------------------------------------

	/**
	 * Returns the object's type.
	 *
	 * @return	The object's type.
	 */
	public DradalorObjectType 		getObjectType()
	{
		return mObjectType;
	}

	/**
	 * Returns the parent of this object, or null if
	 * this is the root.
	 *
	 * @return	The object's parent.
	 */
	public DradalorDomainObject			getParent()
	{
		return mParent;
	}

	public String					getName()
	{
		return mName;
	}

	public void						setName(String name)
	{
		mName = name;
	}

	/**
	 * Built on first call and cached. Later changes to names or parents are not reflected, and an
	 * empty result is rebuilt on every call. Example: root "Home", area "Kitchen", this "Lamp"
	 * gives "Home/Kitchen/Lamp".
	 */
	public String					getFullPath()
	{
		if (mFullPath.equals("")) {
			mFullPath = getName();

			DradalorDomainObject parent = getParent();
			while (parent != null) {
				mFullPath = parent.getName() + "/" + mFullPath;
				parent = parent.getParent();
			}
		}
		return mFullPath;
	}

	public void setParent(DradalorDomainObject parent)
	{	
		// Only HVAC, TimeClock and Preset objects can be moved; for other types the call is
		// silently ignored.
		if ((mObjectType == DradalorObjectType.HVAC) || (mObjectType == DradalorObjectType.TimeClock) || (mObjectType == DradalorObjectType.Preset))
			mParent = parent;
	}

	/**
	 * Cached like getFullPath. Stops before the ancestor whose parent is a Project, so the top
	 * area is left out. Example: Project > House > Floor1 > Lamp gives "Floor1 > Lamp".
	 */
	public String					getFullPathTillRootArea()
	{
		if (mFullPathToRootArea.equals("")) {
			mFullPathToRootArea = getName();

			DradalorDomainObject parent = getParent();

			while (parent != null && !(parent.getParent() instanceof Project)) {
				mFullPathToRootArea = parent.getName() + " > " + mFullPathToRootArea;
				parent = parent.getParent();
			}
		}
		return mFullPathToRootArea;
	}

	public int						getSortOrder(){
		return mSortOrder;
	}

	/**
	 * Null leaves the current value; a non-numeric string is logged and the previous value kept.
	 */
	public void						setSortOrder(String sortOrder){
		if (sortOrder != null)
		{
			try {
				mSortOrder = Integer.parseInt(sortOrder);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
	}


	@Override
	public String					toString()
	{
		return (mName != null? mName : super.toString());
	}
}
