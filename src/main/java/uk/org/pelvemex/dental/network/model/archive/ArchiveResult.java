/*
 * Parse result that carries one ArchiveItem and a flag telling whether it is a module.
 */
package uk.org.pelvemex.dental.network.model.archive;

import com.caldavik.network.api.ParseResult;

public class ArchiveResult implements ParseResult{

	 private ArchiveItem item;
	 private boolean isModule;

	    /**
	     * Returns this object typed as ArchiveResult, so callers need no cast.
	     */
	    @Override
	    public ArchiveResult getValue() {
	        return this;
	    }

		public boolean isModule() {
			return isModule;
		}

		public void setModule(boolean isModule) {
			this.isModule = isModule;
		}

		public ArchiveItem getItem() {
			return item;
		}

		public void setItem(ArchiveItem item) {
			this.item = item;
		}	
	
}
