/*
 * Generic create, read, delete, persist and merge contract for an entity type T with Integer ids,
 * plus a query for the largest id.
 */
package model.sqlite;

import java.util.List;

/**
 * Gemeinsame DAO-Schnittstelle der JPA-Entities.
 */
public interface EntityDAOGenerics<T> {

    T createEntry();

    List<T> getAllEntries();

    T getEntryByID(Integer id);

    Integer deleteEntry(Integer id);

    void persist(T object);

    T merge(T object);

    Integer getMaxId();
}
