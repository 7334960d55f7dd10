package com.esri.gw.tasks.validators;

public interface NotebookValidator {
}
