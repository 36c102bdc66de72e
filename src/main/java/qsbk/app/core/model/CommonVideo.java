/*
 * Serializable video model with no fields, passed to UserInfoProvider.toShare.
 */
package qsbk.app.core.model;

import java.io.Serializable;

public class CommonVideo implements Serializable {
}
