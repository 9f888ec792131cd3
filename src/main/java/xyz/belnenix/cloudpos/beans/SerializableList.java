package xyz.belnenix.cloudpos.beans;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * ArrayList可序列化
 */
public class SerializableList<E> extends ArrayList<E> implements Serializable {
}
