package com.esri.gw.content.datastore.adaptors;

public interface IDeriveJdbc {
}
