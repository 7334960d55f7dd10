/*
 * Turns a text into an embedding vector by sending it to an Azure OpenAI embeddings deployment and
 * wrapping the first returned vector as GWEmbeddings at the requested precision. The key, endpoint
 * and deployment name come from the setters and must be set before the first request. The client
 * built from them is static, so the first instance to connect fixes the key and endpoint that all
 * instances then share. Failures are logged at debug level and come back as a null result instead
 * of an exception.
 */
package com.esri.gw.index.semanticsearch;

import com.azure.ai.openai.OpenAIClient;
import com.azure.ai.openai.OpenAIClientBuilder;
import com.azure.ai.openai.models.EmbeddingItem;
import com.azure.ai.openai.models.Embeddings;
import com.azure.ai.openai.models.EmbeddingsOptions;
import com.azure.core.credential.AzureKeyCredential;
import com.esri.gw.content.semanticsearch.GWEmbeddings;
import com.esri.gw.index.service.VectorService;

import java.util.Arrays;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AzureOpenAIVectorClient implements VectorService {
    private String apiKey = null;
    private String endpoint = null;
    private String deploymentModel = null;
    private static OpenAIClient client = null;
    private static final Log log = LogFactory.getLog(AzureOpenAIVectorClient.class);


    public void connect() {
        try {
            // The client is built only while none exists. A failure leaves it null, so the next
            // request tries to build it again.
            if(client == null)
                client = new OpenAIClientBuilder()
                .credential(new AzureKeyCredential(apiKey))
                .endpoint(endpoint)
                .buildClient();
        }
        catch (Exception e) {
            log.debug(e);
        }
    }

    @Override
    public GWEmbeddings generateEmbedding(String text, GWEmbeddings.Precision p) {
        try {
            if(client == null) {
                // If connecting fails, client is still null and the call below throws; the catch
                // turns that into a null result.
                this.connect();
            }
            // The text is sent as a one-element batch, so at most one embedding is expected back.
            EmbeddingsOptions options = new EmbeddingsOptions(Arrays.asList(text));
            Embeddings embeddings = client.getEmbeddings(deploymentModel, options);
            // A missing or empty data list falls through to the null return.
            if(embeddings.getData() != null && !embeddings.getData().isEmpty()) {
                EmbeddingItem embeddingItem = embeddings.getData().get(0);
                return GWEmbeddings.of(embeddingItem.getEmbedding(), p);
            }
        }
        catch (Exception e) {
            log.debug(e);
        }
        return null;
    }

    public void setOpenAIKey(String openAIKey) {
        this.apiKey = openAIKey;
    }

    public void setOpenAIEndpoint(String openAIEndpoint) {
        this.endpoint = openAIEndpoint;
    }

    public void setOpenAIDeploymentModel(String openAIDeploymentModel) {
        this.deploymentModel = openAIDeploymentModel;
    }

}
