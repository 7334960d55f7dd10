package com.esri.gw.admin.common;

public interface BulkOperationConfig {
}
