/*
 * Checked exception that carries the integer id of an object that a lookup could not find.
 */
package eelk.koguja.lib.model;

import lombok.Getter;

public class ObjectNotFound extends Exception {
		static final long serialVersionUID = -4491574886833572237L;
		@Getter
		private final int objectID;

		public ObjectNotFound(int objectID) {
				this.objectID = objectID;
		}

}
