/*
 * An empty Serializable base type that adds no fields.
 */
package com.norvania.cinema.bean;

import java.io.Serializable;

public class BaseEntity implements Serializable {
}
